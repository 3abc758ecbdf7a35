#!/usr/bin/env bash
# Run by pom.xml: unpacks each AAR that Maven resolved (target/deps.properties), puts its classes
# in target/classes, and makes R and target/app.apk from the app's res and the AARs' with aapt.
set -e
cd "$(dirname "$0")"
rm -rf target/aar target/r
mkdir -p target/aar target/r target/classes
res=()
packages=()
n=0
for aar in $(sed -n 's/^[^=]*=\(.*\.aar\)$/\1/p' target/deps.properties); do
    n=$((n + 1))
    dir=target/aar/$n
    unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
    [ ! -s "$dir/R.txt" ] || packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/app.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unzips the AARs that maven-dependency-plugin copied,
# puts their classes where compile and tests see them, makes the R classes and the resource apk
# with Debian's aapt, and the HfProtocol classes with Debian's protoc.
set -euo pipefail
cd "$(dirname "$0")/../.."
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/generated-sources/proto
res_args=() packages=com.evtenor:android.support.v4
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -f "$dir/.unzipped" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ ! -f "$jar" ] || unzip -qqo "$jar" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]
        done
        touch "$dir/.unzipped"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "$packages" -F $T/app.ap_
# The project holds its own com.evtenor.activity.Manifest (the permission names).
find $T/generated-sources/r -name Manifest.java -delete
protoc --java_out=$T/generated-sources/proto -Isrc/main/proto src/main/proto/HfProtocol.proto

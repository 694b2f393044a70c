#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes onto the class path, res/ for aapt),
# then links the app's resources with Debian's aapt: R.java and the resource apk Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
out=target
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$out/aar-res" objectbox-models

unpack_classes() { # aar, destination; the classes also stay in $classes_dir for a look
    classes_dir=$(mktemp -d)
    unzip -qo "$1" 'classes.jar' 'libs/*.jar' -d "$classes_dir/jars" 2>/dev/null || true
    for jar in "$classes_dir"/jars/classes.jar "$classes_dir"/jars/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$classes_dir/classes"; fi
    done
    if [ -d "$classes_dir/classes" ]; then cp -r "$classes_dir/classes/." "$2"; fi
}

res_args=()
packages=()
for aar in "$out"/aars/main/*.aar; do
    name=$(basename "$aar" .aar)
    unpack_classes "$aar" "$out/classes"
    dir="$out/aar-res/$name"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -d "$dir/res" ]; then
        # aapt v1 reads neither <id name=".."/> nor a format on an android: attribute.
        find "$dir/res" -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
            -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
        res_args+=(-S "$dir/res")
        # Only the libraries whose own classes read their R get one.
        if grep -rqa "${pkg//.//}/R\\$" "$classes_dir"; then
            packages+=("$pkg")
        fi
    fi
    rm -rf "$classes_dir"
done
for aar in "$out"/aars/test/*.aar; do
    if [ ! -f "$out/aars/main/$(basename "$aar")" ]; then unpack_classes "$aar" "$out/test-classes"; rm -rf "$classes_dir"; fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/resources.ap_"

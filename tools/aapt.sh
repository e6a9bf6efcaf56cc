#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies put in target/aars
# (and the test-only ones in target/test-aars), extracts their classes where javac and Surefire
# read them, and links the app's resources with the libraries' through Debian's aapt, which
# writes R for the app and for every library package whose classes use their own R.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/aapt" "$T/aapt" "$T/gen-res/res/values"

# unpack <aar> <classes dir>: sets $dir to the unpacked folder
unpack() {
    dir="$T/aar/$(basename "$1" .aar)"
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"
        unzip -q -o "$1" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -d "$2"
        done
        if [ -d "$dir/res" ]; then
            # aapt v1 reads neither <id name=".."/> nor a format on a redeclared android: attr.
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
        fi
        touch "$dir/.done"
    fi
}

res=(-S src/main/res)
packages=()
for aar in "$T"/aars/*.aar; do
    unpack "$aar" "$T/classes"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$package" ] && [ -f "$dir/classes.jar" ] \
            && unzip -p "$dir/classes.jar" | grep -ac "${package//.//}/R\\$" > /dev/null; then
        packages+=("$package")
    fi
done
for aar in "$T"/test-aars/*.aar; do
    [ -f "$T/aars/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done
rm -rf "$T"/{,test-}classes/META-INF/versions "$T"/{,test-}classes/module-info.class

# Libraries refer to ids before they define them: declare every @+id once.
ids=$(grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "$T"/aar/*/res 2>/dev/null | sort -u | cut -d/ -f2)
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    for id in $ids; do echo "    <item type=\"id\" name=\"$id\"/>"; done
    echo '</resources>'
} > "$T/gen-res/res/values/ids.xml"
res+=(-S "$T/gen-res/res")

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    "${res[@]}" "${assets[@]}" --extra-packages "$extra" \
    -J "$T/generated-sources/aapt" -F "$T/aapt/app.ap_"

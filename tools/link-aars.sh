#!/usr/bin/env bash
# Part of the Maven build (generate-sources): unpacks the AARs that Maven copied into target/aars,
# puts their classes on the class path (androidx.test's on the tests' only), and links the
# manifest, their resources and the assets with Debian's aapt into the apk that Robolectric reads,
# writing R.java for the app and for each AAR whose R.txt is not empty.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=()
packages=()
for aar in $t/aars/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../../$aar")
    out=$t/classes
    [[ $aar == */monitor-* || $aar == */espresso-* ]] && out=$t/test-classes
    [ -f "$dir/classes.jar" ] && (cd $out && jar xf "../../$dir/classes.jar")
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/app.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

#!/usr/bin/env bash
# Run by Maven in generate-sources (exec-maven-plugin). Makes the AARs Maven resolved usable
# without Gradle or an Android SDK:
#  1. unzips each AAR; its classes.jar and libs/*.jar go into target/classes, which is on
#     both the compile and the test class path (Maven never puts an .aar on a class path);
#  2. runs aapt (v1) over src/main/res plus every AAR's res, linked against a framework
#     (-I): R.java with final ids for the app and for every library package
#     (--extra-packages) in target/generated-sources/r, and the resource apk target/app.ap_;
#  3. writes com/android/tools/test_config.properties, which points Robolectric (binary
#     resources mode) at that apk and at the manifest.
# Args: basedir target-dir aar-list(output of dependency:build-classpath) framework app-package
set -euo pipefail
base=$1 target=$2 aarlist=$3 framework=$4 app_pkg=$5
aars=$target/aar gen=$target/generated-sources/r classes=$target/classes
rm -rf "$aars" "$gen" && mkdir -p "$aars" "$gen" "$classes"

# A framework older than API 31 (Debian's framework-res.apk is API 29) has no android:lStar,
# which core >= 1.7 lists in declare-styleable ColorStateListItem. Then swap it for a local
# attr named android_lStar, so the field R.styleable.ColorStateListItem_android_lStar that
# core's code reads still exists (deleting the line compiles, then throws NoSuchFieldError).
has_lstar=$(aapt dump resources "$framework" | grep -c 'android:attr/lStar' || true)

res=(-S "$base/src/main/res")   # aapt v1: the first -S wins, so the app overrides libraries
pkgs=()
IFS=: read -r -a entries < "$aarlist" || true   # (file has no trailing newline)
for f in "${entries[@]}"; do
  [[ $f == *.aar ]] || continue
  d=$aars/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [[ -f $j ]]; then unzip -qo "$j" -d "$classes"; fi
  done
  if [[ -d $d/res ]] && [[ -n $(ls -A "$d/res") ]]; then
    # aapt2-built AARs use <id name="x"/>; aapt v1 only knows <item type="id" name="x"/>
    sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$d"/res/values*/*.xml
    if [[ $has_lstar == 0 ]]; then
      sed -i -E 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' "$d"/res/values*/*.xml
    fi
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); if [[ -d $base/src/main/assets ]]; then assets=(-A "$base/src/main/assets"); fi

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res[@]}" "${assets[@]}" -J "$gen" --extra-packages "$extra" -F "$target/app.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=$app_pkg
PROPS

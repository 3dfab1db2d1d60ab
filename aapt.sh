#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after dependency:build-classpath listed every AAR in target/aars.txt.
# Unpacks AARs (classes -> target/classes, res -> one aapt run), writes R.java + target/resources.ap_ + test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
APP=com.fenvidor.word
APP_RES=(src/main/res)   # first -S wins on duplicates: app, then AARs
EXTRA=com.fendanex.network          # own packages that get a full R (final ids)

B=$(pwd)/$T
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$B/assets
android_resource_apk=$B/resources.ap_
android_custom_package=$APP
EOT

# up-to-date check: skip when the AAR list and our res/manifest/script are unchanged (keeps javac incremental)
inputs=("${APP_RES[@]}" src/main/AndroidManifest.xml "$0"); [ -d src/main/assets ] && inputs+=(src/main/assets)
stamp=$( { cat $T/aars.txt; find "${inputs[@]}" -type f -printf '%p %T@\n' | sort; } | md5sum)
if [ "$(cat $T/aapt.stamp 2>/dev/null)" = "$stamp" ] && [ -f $T/resources.ap_ ] && [ -f $T/classes/.aar-classes ]; then exit 0; fi

rm -rf $T/aar $T/assets $T/generated-sources/r
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/assets $T/aar
res=(); for d in "${APP_RES[@]}"; do res+=(-S "$d"); done
libpkgs=()
IFS=: read -ra AARS < $T/aars.txt || true   # file has no trailing newline
for f in "${AARS[@]}"; do
  aar=$T/aar/$(basename "${f%.aar}"); mkdir -p "$aar"; unzip -qo "$f" -d "$aar"
  # AAR code onto the compile/test classpath: target/classes is on both
  for j in "$aar"/classes.jar "$aar"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  [ -d "$aar/assets" ] && cp -r "$aar/assets/." $T/assets/
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    # aapt2-only syntax in AAR values -> aapt1: <id name=x/> and format= on android: attrs in styleables
    find "$aar/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    # aapt1 resolves @id/x only if an earlier file declared it: make every reference a declaration
    find "$aar/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$aar/res")
    libpkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/

aapt package -f -m --auto-add-overlay --no-crunch \
  -M src/main/AndroidManifest.xml -I $FW "${res[@]}" -A $T/assets \
  --extra-packages "$EXTRA" -J $T/generated-sources/r -F $T/resources.ap_

# AAR packages get a tiny R whose nested classes EXTEND the app's (static fields are inherited, also by
# getstatic in already-compiled AAR code), instead of one more 3 MB R.java each.
RJ=$T/generated-sources/r/${APP//.//}/R.java
sed -i 's/public static final class/public static class/' "$RJ"
inner=$(sed -n 's/^    public static class \([a-z]*\) {.*/\1/p' "$RJ")
for p in "${libpkgs[@]}"; do
  d=$T/generated-sources/r/${p//.//}; mkdir -p "$d"
  { echo "package $p;"; echo "public final class R {"
    for c in $inner; do echo "  public static final class $c extends $APP.R.$c {}"; done; echo "}"; } > "$d/R.java"
done

touch $T/classes/.aar-classes; echo "$stamp" > $T/aapt.stamp

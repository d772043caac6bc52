#!/usr/bin/env bash
# Unpacks the libraries copied to target/libs (classes into target/classes), compiles src/main/res
# with every aar's res/ by Debian's aapt into R.java files (target/r) and a resources apk, and tells
# Robolectric where they are; the test libraries' classes go into target/test-classes. Run by Maven in generate-sources, from the project's root.
set -euo pipefail
t=target; rm -rf $t/aars $t/r; mkdir -p $t/aars $t/r $t/classes $t/test-classes/com/android/tools
res=() pkgs=()
for f in $t/libs/*; do
  d=$t/aars/$(basename "${f%.*}"); mkdir -p "$d"; (cd "$d" && jar xf "$OLDPWD/$f")
  [[ $f == *.aar ]] || { cp -r "$d"/. $t/classes/; continue; }
  [ -f "$d/classes.jar" ] && (cd $t/classes && jar xf "$OLDPWD/$d/classes.jar")
  [ -d "$d/res" ] || continue
  # two aapt2-era forms that aapt1 does not read
  sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]+)"\s*/>#<attr name="\1"/>#g' "$d"/res/values*/*.xml 2>/dev/null || true
  res+=(-S "$d/res"); pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for f in $t/test-libs/*.aar; do unzip -p "$f" classes.jar > $t/test.jar && (cd $t/test-classes && jar xf ../test.jar); done
rm -rf $t/classes/META-INF/versions $t/classes/module-info.class
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.photo.translation\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties

#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go where kotlinc, javac and
# surefire see them, and aapt compiles their resources with the app's into R and a resources apk
# that Robolectric loads (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/res-staged $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res_args=()
packages=()
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  unzip -q -o "$aar" -d "$dir"
  # Test-only libraries stay out of the app's classes.
  case "$name" in work-testing-*|monitor-*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Idioms newer than this aapt: <id name=.../>, format= on android: attributes in a
    # styleable, and forward @id/ references.
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
      -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
# This aapt has no navigation resource type: the graph goes in as an xml resource.
cp -r src/main/res $t/res-staged
mkdir -p $t/res-staged/xml
mv $t/res-staged/navigation/*.xml $t/res-staged/xml/
rmdir $t/res-staged/navigation
sed -i 's#@navigation/#@xml/#g' $t/res-staged/layout/*.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S $t/res-staged "${res_args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r --custom-package com.ralbetra.pushotp \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $t/resources.ap_
# R.navigation names the graph by the id aapt gave it as xml.
r=$t/generated-sources/r/com/ralbetra/pushotp/R.java
id=$(sed -n '/class xml {/,/}/p' $r | grep -o 'navi_graph=0x[0-9a-f]*' | cut -d= -f2)
sed -i "0,/^public final class R {/s//public final class R {\n    public static final class navigation {\n        public static final int navi_graph=$id;\n    }/" $r
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.ralbetra.pushotp
EOF

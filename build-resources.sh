#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AndroidX aars' classes on the classpath, compiles the
# app's and the aars' resources with aapt into the resource apk and every R, and tells Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
t=target; gen=$t/generated-sources/aapt
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $gen/androidx/databinding
res=(); pkgs=com.zensatia.kuzno:com.core
for aar in $(tr ':' ' ' < $t/test-aars.txt); do
  d=$t/aar/$(basename "$aar" .aar); out=$t/test-classes
  grep -qF "$aar" $t/aars.txt && out=$t/classes
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $out
  done
  [ $out = $t/classes ] || continue
  if [ -d "$d/res" ]; then
    # aapt v1 takes neither <id name=…/> nor a format on an android: attr
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/' -e '/<attr [^>]*name="android:/ s/ format="[^"]*"//' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $gen -F $t/resources.ap_ \
  --custom-package com.jalronex.conti --extra-packages "$pkgs"
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.jalronex.conti
END
# What the data binding build generates: the library's way to the app's own mapper.
cat > $gen/androidx/databinding/DataBinderMapperImpl.java <<END
package androidx.databinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    public java.util.List<DataBinderMapper> collectDependencies() {
        return java.util.List.of(new com.zensatia.kuzno.DataBinderMapperImpl());
    }
    public ViewDataBinding getDataBinder(android.view.View view, int layoutId) { return null; }
    public ViewDataBinding getDataBinder(android.view.View[] views, int layoutId) { return null; }
}
END

#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven resolved (it puts none on a class path),
# links the app's and their resources with Debian's aapt, writes each library's R class with the app's ids, and
# points Robolectric at the manifest and the linked resources.
set -euo pipefail
t=$PWD/target
rm -rf "$t/aar" "$t/r" && mkdir -p "$t/aar" "$t/r/app" "$t/classes" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
libs=()
for f in $(tr ':' ' ' < "$t/aars-test.txt"); do
  d=$t/aar/$(basename "$f" .aar)
  unzip -q -o "$f" -d "$d"
  if grep -qxF "$f" <(tr ':' '\n' < "$t/aars-main.txt"); then out=$t/classes; else out=$t/test-classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out" -x 'META-INF/*'; done
  [ "$out" = "$t/classes" ] || continue
  if [ -d "$d/res" ]; then
    # aapt v10 rejects <id> elements, format on android: attrs and @id/ forward references in layouts
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/g;
      s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res+=(-S "$d/res")
  fi
  [ -f "$d/R.txt" ] && libs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2):$d/R.txt")
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -m -J "$t/r/app" --output-text-symbols "$t" -F "$t/resources.ap_" -A src/main/assets "${res[@]}"
for l in "${libs[@]}"; do
  p=${l%%:*}; dir=$t/r/libs/${p//.//}; mkdir -p "$dir"
  awk -v pkg="$p" 'NR == FNR { k = $2 " " $3; sub(/^[^ ]+ [^ ]+ [^ ]+ /, ""); v[k] = $0; next }
    ($2 " " $3) in v { if (!($2 in body)) order[n++] = $2
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " v[$2 " " $3] ";\n" }
    END { print "package " pkg ";\npublic final class R {"
      for (i = 0; i < n; i++) print "  public static final class " order[i] " {\n" body[order[i]] "  }"
      print "}" }' "$t/R.txt" "${l#*:}" > "$dir/R.java"
done
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" \
  > "$t/test-classes/com/android/tools/test_config.properties"

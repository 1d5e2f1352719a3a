# Run by Maven: unpacks the AARs in target/aar onto the class path and makes R (package core) and target/res.apk with aapt.
set -e
cd target
rm -rf aars gen && mkdir -p aars gen classes
res= pkgs=
for a in aar/*.aar; do
  d=aars/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d classes; done
  [ -d "$d/res" ] || continue
  # aapt 29 knows neither <id name="x"/> nor android:lStar nor the -v31 splash attributes
  rm -rf "$d"/res/*-v31
  find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g' -e '/android:lStar/d' {} +
  res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S ../src/main/res $res -J gen --custom-package core --extra-packages "${pkgs#:}" -F res.apk
find gen -name R.java -exec sed -i 's/int ColorStateListItem_lStar=\([0-9]*\);/&public static final int ColorStateListItem_android_lStar=\1;/' {} +
javac -nowarn -d classes $(find gen -name R.java)

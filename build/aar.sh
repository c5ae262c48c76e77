#!/bin/sh
# Unpacks every AAR dependency: its classes into target/classes, its resources into aapt's run with the app's own.
set -e
cd "$(dirname "$0")/.."
rm -rf target/generated-sources/r
mkdir -p target/classes target/test-classes target/generated-sources/r
for f in target/test-aar/*.aar; do unzip -qo "$f" classes.jar -d target/test-aar/x && unzip -qo target/test-aar/x/classes.jar -d target/test-classes; done
res="-S src/main/res"
pkgs=app:com.valtavo.logic.core:app.vpn.client.core:app.host.main.core
for f in target/aar/*.aar; do
  d=${f%.aar}
  rm -rf "$d" && unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes
  if [ -d "$d/res" ]; then
    res="$res -S $d/res"
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
  fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" -F target/resources.ap_

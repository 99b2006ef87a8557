# Makes R.java and the resource apk with Debian's aapt; unpacks the AARs' classes and resources.
set -euo pipefail; cd "$(dirname "$0")/.."; T=${1:-target}
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml|head -1)
RES=(-S src/main/res); PKGS=(); mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r src/main/assets
for a in $T/aar/*.aar; do d=$T/aars/$(basename "$a" .aar)/
  if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$a" classes.jar 'libs/*' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
    find "$d" -path '*/res/values*/*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$d" -path '*/res/*/*.xml' ! -path '*/res/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +; fi
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  [ -d "${d}res" ] && RES+=(-S "${d}res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" 2>/dev/null|head -1)
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p"); done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" -A src/main/assets -I "$FW" \
  ${EXTRA:+--extra-packages "$EXTRA"} -J $T/generated-sources/r -F $T/app-res.apk
# The compilers read a link farm of src/main/java without the files left out of the build (README)
rm -rf $T/src; cp -rs "$PWD/src/main/java" $T/src; S=$T/src; V=$S/com/free/vpn/proxy/hotspot/snapvpn
rm -rf $S/app/wifi/WifiHelper.kt $S/app/log/KLog.kt $S/app/log/printer $S/vpn/heartbeat/HeartbeatManager.java $V/ui/view/ConnectStateView.java \
  $S/com/peldevo/tomato/common/view/refresh/BaseRefreshLayout.java $S/com/peldevo/tomato/common/view/refresh/DaisyRefreshLayout.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/app-res.apk" "$APP_PKG" > $T/test-classes/com/android/tools/test_config.properties

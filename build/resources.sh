#!/usr/bin/env bash
# Build step (generate-sources): R.java and the resource package by aapt, Robolectric's
# test_config.properties, and the host names and certificate of the stand-in server (stubs/server).
set -e
cd "$(dirname "$0")/.."
root=$(pwd)
t=$root/target
mkdir -p "$t/generated-sources/r" "$t/res" "$t/res-cp/com/android/tools"
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" --extra-packages kr.co.lorrelin.inarow.english \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/res/resources.ap_"
cat > "$t/res-cp/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/res/resources.ap_
android_custom_package=com.zalbetro.linkrank
PROPS
echo "127.0.0.1 service.example api.infoservice.example download.example" > "$t/hosts"
if [ ! -f "$t/server.p12" ]; then
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=service.example \
    -ext SAN=dns:service.example,dns:api.infoservice.example,dns:download.example \
    -storetype PKCS12 -keystore "$t/server.p12" -storepass "$1" -keypass "$1" >/dev/null 2>&1
fi

#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin copied to target/aar, puts their classes into target/classes,
# and runs aapt over the app's and the AARs' resources to make the R classes and
# target/resources.ap_, then writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=${AAPT_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}
app_packages=${APP_PACKAGES:-com.symerex.client.connect.core:com.symerex.client.connect.mobile:com.symerex.client.config}

mkdir -p target/aar-x target/classes target/generated-sources/r target/test-classes/com/android/tools
res_args=()
packages=()
for aar in target/aar/*.aar; do
    dir=target/aar-x/$(basename "$aar" .aar)
    if [ ! -f "$dir/AndroidManifest.xml" ] || [ "$aar" -nt "$dir/AndroidManifest.xml" ]; then
        rm -rf "$dir"
        unzip -qo "$aar" -d "$dir"
        touch "$dir/AndroidManifest.xml"
        if [ -f "$dir/classes.jar" ]; then
            unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*' || [ $? -eq 11 ]
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=("$package")
done
extra=$(IFS=:; echo "${packages[*]}"):$app_packages

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
    -I "$framework" -J target/generated-sources/r -F target/resources.ap_ \
    --extra-packages "$extra"

cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.symerex.client.connect
PROPS

# Android's classes for the test class path, less android.os.Build: libraries that Robolectric does
# not load in its sandbox (Conscrypt) and RxJava (through the system class loader) look Build up by
# name, and this uninstrumented copy can't initialise; Robolectric's sandbox loads its own copy.
if [ -n "${ANDROID_ALL_JAR:-}" ] && [ ! -f target/android-all-tests.jar ]; then
    python3 - "$ANDROID_ALL_JAR" target/android-all-tests.jar <<'PY'
import re, shutil, sys, zipfile
src, dst = sys.argv[1], sys.argv[2]
with zipfile.ZipFile(src) as zin, zipfile.ZipFile(dst + '.tmp', 'w', zipfile.ZIP_STORED) as zout:
    for item in zin.infolist():
        if not re.match(r'android/os/Build(\$.*)?\.class$', item.filename):
            zout.writestr(item, zin.read(item.filename))
shutil.move(dst + '.tmp', dst)
PY
fi

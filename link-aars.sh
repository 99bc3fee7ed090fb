#!/usr/bin/env bash
# Called by Maven (generate-sources). Puts the classes of the AARs that Maven copied into target/aars
# on the class path, links the app's resources with theirs through Debian's aapt (R classes and
# target/resources.ap_), and writes what Robolectric and the stand-in API server read.
set -euo pipefail
cd "$(dirname "$0")"
t=target
res=(-S src/main/res)
pkgs=()
for scope in main test; do
  out=$t/classes
  [ "$scope" = test ] && out=$t/test-classes
  mkdir -p "$out"
  for aar in "$t/aars/$scope"/*.aar; do
    d=${aar%.aar}
    rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      # unzip's 11: a jar with nothing but META-INF
      [ ! -f "$jar" ] || unzip -qqo "$jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]
    done
    if [ "$scope" = main ] && [ -d "$d/res" ]; then
      # aapt (v1) rejects three forms that aapt2 wrote into the AARs
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name=#<item type="id" name=#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done

mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_

mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.syrorex.webapp
EOF

# The stand-in API server's certificate, trusted by the tests and the start (pom.xml's argLine)
[ -f $t/stub.jks ] || keytool -genkeypair -keystore $t/stub.jks -storepass stubpass -alias stub \
  -keyalg RSA -validity 3650 -dname CN=www.appbuilder.example -ext SAN=dns:www.appbuilder.example

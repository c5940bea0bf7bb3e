#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class paths, links the resources
# with Debian's aapt into R and target/resources.ap_, tells Robolectric where they are, and makes
# the stand-in server's TLS key and a trust store that holds its certificate.
set -euo pipefail
cd "$(dirname "$0")"
target=target
mkdir -p $target/aar $target/classes $target/test-classes/com/android/tools $target/generated-sources/r

resources=() packages=()
for aar in $target/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $target/classes
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $target/classes; done
  fi
  [ -d "$dir/res" ] && resources+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $target/generated-sources/r -F $target/resources.ap_

cat > $target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.seldenor.bryx911.bzc
EOF

tls=$target/tls
if [ ! -f $tls/truststore.p12 ]; then
  mkdir -p $tls
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore $tls/server.p12 -storepass changeit
  keytool -exportcert -rfc -alias stub -keystore $tls/server.p12 -storepass changeit -file $tls/server.pem
  java_home=$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")
  keytool -importkeystore -srckeystore "$java_home/lib/security/cacerts" -srcstorepass changeit \
    -destkeystore $tls/truststore.p12 -deststoretype PKCS12 -deststorepass changeit -noprompt
  keytool -importcert -noprompt -alias stub -file $tls/server.pem -keystore $tls/truststore.p12 -storepass changeit
fi

#!/usr/bin/env bash
# The start command: builds the app, starts the backend stand-in and runs the app from its launcher activity under
# Robolectric through the device stand-in. Commands come from the script file given, else from standard input.
set -eu
cd "$(dirname "$0")/../.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/device.classpath
bash stubs/server/run.sh &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
for i in $(seq 100); do (echo > /dev/tcp/127.0.0.1/443) 2>/dev/null && break; sleep 0.2; done
java -Drobolectric.usePreinstrumentedJars=false -Xmx3g --add-opens java.base/java.io=ALL-UNNAMED -Djdk.net.hosts.file=stubs/server/hosts \
  -Djava.locale.useOldISOCodes=true \
  -Djavax.net.ssl.trustStore=target/test-tls/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  -Djavax.net.ssl.trustStoreType=PKCS12 -cp "target/test-classes:target/classes:$(cat target/device.classpath)" \
  com.weldevik.speedid.device.DeviceSession "${1:--}"

#!/usr/bin/env bash
# Starts the backend stand-in (built by `mvn test-compile` into target/stub-server) on 127.0.0.1:443 and :3000.
cd "$(dirname "$0")/../.."
T=target
exec java -cp $T/stub-server:$T/stub-lib/json.jar -Dstub.data=stubs/server/seed.json -Dstub.keystore=$T/test-tls/server.p12 \
  -Dstub.storepass=changeit stubserver.Main > $T/stub-server.log 2>&1

#!/usr/bin/env bash
# Makes the stand-in server's self-signed certificate for every host in stubs/hosts:
# standin-key.p12 (the server's key) and standin-trust.p12 (the trust store that surefire and the
# start command pass). Run it again after adding a host.
set -eu
cd "$(dirname "$0")"
san=$(awk '!/^#/ && NF > 1 {printf "%sdns:%s", (n++ ? "," : ""), $2}' hosts),ip:127.0.0.1
rm -f standin-key.p12 standin-trust.p12 standin.cer
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 36500 -dname CN=standin \
  -ext "san=$san" -keystore standin-key.p12 -storetype PKCS12 -storepass standin -keypass standin
keytool -exportcert -alias standin -keystore standin-key.p12 -storepass standin -file standin.cer
keytool -importcert -noprompt -alias standin -file standin.cer -keystore standin-trust.p12 \
  -storetype PKCS12 -storepass standin
rm -f standin.cer

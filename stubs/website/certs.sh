#!/bin/sh
# Makes the website stand-in's TLS files in $1 (default target/website), once: server.jks, a self-signed key for all
# the hosts (the server's javax.net.ssl.keyStore); trust.jks, the JDK's cacerts plus that certificate (the client's
# javax.net.ssl.trustStore); hosts, every host on 127.0.0.1 (the client's jdk.net.hosts.file). Password: changeit.
set -e
d=${1:-target/website}
[ -f "$d/hosts" ] && exit 0
mkdir -p "$d"
hosts="updates.example badges.example cosmetics.example presets.example stats.example share.example packeditor.example piston-data.mojang.com"
san=$(printf 'dns:%s,' $hosts)
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")}
rm -f "$d/server.jks" "$d/trust.jks"
"$jh/bin/keytool" -genkeypair -keyalg RSA -keysize 2048 -validity 3650 -alias website -dname CN=website \
	-ext "san=${san%,}" -keystore "$d/server.jks" -storepass changeit -keypass changeit
cp "$jh/lib/security/cacerts" "$d/trust.jks"
chmod u+w "$d/trust.jks"
"$jh/bin/keytool" -exportcert -rfc -alias website -keystore "$d/server.jks" -storepass changeit \
	| "$jh/bin/keytool" -importcert -noprompt -alias website -keystore "$d/trust.jks" -storepass changeit
echo "127.0.0.1 localhost $hosts" > "$d/hosts"

#!/bin/sh
# Test keys of the stand-in server: a certificate for its names signed by the CA of src/main/assets/MyCertificate.crt.
set -e; cd "$(dirname "$0")"; CA=../../src/main/assets/MyCertificate.crt; T=$(mktemp -d)
openssl req -new -newkey rsa:2048 -nodes -keyout $T/key.pem -subj /CN=api.service.example -out $T/req.csr
printf 'subjectAltName=DNS:api.service.example,DNS:downloads.example,DNS:localhost,IP:127.0.0.1\nextendedKeyUsage=serverAuth\n' > $T/ext
openssl x509 -req -in $T/req.csr -CA $CA -CAkey ca-key.pem -CAcreateserial -CAserial $T/ca.srl -days 3600 -sha256 -extfile $T/ext -out $T/cert.pem
openssl pkcs12 -export -name server -inkey $T/key.pem -in $T/cert.pem -certfile $CA -passout pass:changeit -out server.p12
rm -f truststore.p12; keytool -importcert -noprompt -alias ca -file $CA -storetype PKCS12 -storepass changeit -keystore truststore.p12
rm -r $T

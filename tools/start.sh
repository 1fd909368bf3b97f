#!/usr/bin/env bash
# The start: runs the backend stand-in (stubs/backend, 127.0.0.1:${BACKEND_PORT:-18080}) unless one is
# listening already, then boots the app's MerchantApplication and SplashActivity under Robolectric
# (app StartTest): it prints what the first screen shows and saves it as app/target/start/first-screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
port="${BACKEND_PORT:-18080}"
up() { (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; }
if ! up; then
  mkdir -p app/target
  mvn -q -f stubs/backend/pom.xml compile exec:java -Dexec.args="$port" > app/target/backend.log 2>&1 &
  backend=$!
  trap 'kill $backend 2>/dev/null || true' EXIT
  for _ in $(seq 120); do up && break; kill -0 $backend 2>/dev/null || { cat app/target/backend.log; exit 1; }; sleep 1; done
  up || { echo "the backend stand-in did not start"; exit 1; }
fi
echo "backend stand-in: http://127.0.0.1:$port/"
export MAVEN_OPTS="${MAVEN_OPTS:--Xmx4g -Xss8m}"
mvn -B -ntp -pl app -am test -DskipOtherTests=true \
  -Dbackend.port="$port" -Dbackend.wsPort="$((port + 1))" -Dapi.base.url="http://127.0.0.1:$port/" -Dws.base.url="ws://127.0.0.1:$((port + 1))/" "$@"

#!/bin/bash
# usage: tools/exclude-failing.sh [PROJECT_DIR]   (after "mvn install -pl android-libs")
# fixpoint: add to app/excluded-sources.txt every source file that has a compile error, until the rest compiles
cd "${1:-/work/main}" || exit 1
D=$(pwd)
export MAVEN_OPTS="-Xmx5g -Xss8m"
mkdir -p /tmp/fixlogs
L=/tmp/fixlogs/$(basename "$D")
for i in $(seq 1 40); do
  # classes left from an earlier pass would stand in for files that are out now
  rm -rf app/target/classes
  mvn -B -o -pl app compile > $L.c$i.log 2>&1 && { echo "iter $i: OK"; exit 0; }
  new=$(grep -E "^\[ERROR\] $D/app/target/src/" $L.c$i.log | sed -E "s#^\[ERROR\] $D/app/target/src/([^:]+\.(kt|java)).*#\1#" | sort -u)
  n=$(printf '%s\n' "$new" | grep -c .)
  echo "iter $i: $n files excluded (log $L.c$i.log)"
  if [ "$n" -eq 0 ]; then echo "errors that name no file of src/main/java: see $L.c$i.log"; exit 1; fi
  printf '%s\n' "$new" >> app/excluded-sources.txt
  sed -i 's/\$\$ARouter\$\$Autowired/??ARouter??Autowired/' app/excluded-sources.txt
  sort -u -o app/excluded-sources.txt app/excluded-sources.txt
done

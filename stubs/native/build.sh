#!/usr/bin/env bash
# Builds the native stand-ins (each stubs/native/NAME.c becomes OUT/libNAME.so) for this machine's own architecture.
# Usage: build.sh <JAVA_HOME> <OUT>
set -eu
jh=$1; out=$2; here=$(dirname "$0")
mkdir -p "$out"
for c in "$here"/*.c; do
  [ -e "$c" ] || continue
  n=$(basename "$c" .c)
  [ "$out/lib$n.so" -nt "$c" ] && continue
  gcc -shared -fPIC -O1 -I"$jh/include" -I"$jh/include/linux" -I"$here" -o "$out/lib$n.so" "$c"
done

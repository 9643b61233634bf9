#!/usr/bin/env bash
# Builds the C stand-ins of the native libraries (see each file's head) for this machine's own
# architecture. Usage: build.sh <JAVA_HOME> <OUT>; gives OUT/libNAME.so for java.library.path.
# A library is rebuilt only when one of its sources or the headers is newer than it.
set -eu
jh=$1; out=$2; here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out"
cd "$here"
lib() {
  local so="$out/lib$1.so"; shift
  [ -e "$so" ] && [ -z "$(find "$@" ./*.h -newer "$so")" ] && return 0
  gcc -shared -fPIC -O1 -I"$jh/include" -I"$jh/include/linux" -o "$so" "$@"
}
lib zccnative zlogger.c cloud.c auth.c oneid.c tunnel.c
lib c++_shared cxx_shared.c
lib securityconstants securityconstants.c
lib zdxlibrary zdx.c

#!/usr/bin/env bash
# Builds the JNI stand-ins in this folder into <out>/lib<name>.so with gcc against the JDK's
# headers, for the machine's own architecture (no arch flags). A library whose -dev package is
# missing is skipped with a warning, so the Java build still goes on.
# Usage: build.sh <java.home> <out dir>
set -u
here="$(cd "$(dirname "$0")" && pwd)"
jhome="$1"; out="$2"
[ -f "$jhome/include/jni.h" ] || jhome="$(dirname "$jhome")"
inc="$jhome/include"
if [ ! -f "$inc/jni.h" ]; then
  echo "[jni] no jni.h under $1: native stand-ins not built" >&2; exit 0
fi
if ! command -v gcc >/dev/null 2>&1; then
  echo "[jni] gcc missing: native stand-ins not built" >&2; exit 0
fi
mkdir -p "$out"
# name:source:libraries
libs=(
  "NetNative:NetNative.c:"
  "RmtConfig:RmtConfig.c:-lpthread"
  "MsgSvrUA:MsgSvrUA.c:"
  "swopus:swopus.c:-lopus"
  "jerasure:jerasure.c:-I/usr/include/jerasure -lJerasure"
  "FFmpeg_sw:FFmpeg_sw.c:-lavcodec -lavutil"
  "adpcm:adpcm.c:"
  "NetCapOnvif:NetCapOnvif.c:"
  "NetCapRtsp:NetCapRtsp.c:"
  "sinowave_mxuvc:sinowave_mxuvc.c:"
  "UsbOtgFwyProc:UsbOtgFwyProc.c:"
  "speex:speex.c:-lspeex"
  "opencv_java:opencv_java.cpp:-I/usr/include/opencv4 -lopencv_imgcodecs -lopencv_core -lstdc++"
  "OpenCV:OpenCV.cpp:-I/usr/include/opencv4 -lopencv_stitching -lopencv_imgcodecs -lopencv_imgproc -lopencv_core -lstdc++"
)
for entry in "${libs[@]}"; do
  IFS=: read -r name src deps <<<"$entry"
  target="$out/lib$name.so"
  if [ -f "$target" ] && [ "$target" -nt "$here/$src" ] && [ "$target" -nt "$0" ]; then continue; fi
  # shellcheck disable=SC2086
  if ! gcc -shared -fPIC -O2 -Wall -I"$inc" -I"$inc/linux" -o "$target" "$here/$src" $deps; then
    echo "[jni] lib$name.so not built (is its -dev package installed?)" >&2
    rm -f "$target"
  fi
done
exit 0

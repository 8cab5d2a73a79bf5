#!/usr/bin/env bash
# Starts the serial device stand-ins behind socat pty pairs whose near ends jssc lists:
#   /dev/ttyUSB40 printer, /dev/ttyUSB41 display (plain), /dev/ttyUSB42 display (API mode),
#   /dev/ttyUSB43 a bare line whose far end is $DIR/line, for a run to write to and read from.
# Records go to DIR (default /tmp/bifra-stand-ins). Start it before the JVM: bifra_comport
# fills its port locks from the ports listed when its first instance is made.
set -eu
DIR=${1:-/tmp/bifra-stand-ins}
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$DIR"
pkill -f "$here/devices.py" 2>/dev/null || true
pkill -f "link=/dev/ttyUSB4[0-3]," 2>/dev/null || true
sleep 0.2
pair() { # near far
  socat "pty,link=$1,raw,echo=0" "pty,link=$2,raw,echo=0" &
  for _ in $(seq 50); do [ -e "$1" ] && [ -e "$2" ] && return; sleep 0.1; done
  echo "socat pair $1 did not come up" >&2; exit 1
}
pair /dev/ttyUSB40 "$DIR/printer-far"
pair /dev/ttyUSB41 "$DIR/display41-far"
pair /dev/ttyUSB42 "$DIR/display42-far"
pair /dev/ttyUSB43 "$DIR/line"
python3 "$here/devices.py" printer "$DIR/printer-far" "$DIR" &
python3 "$here/devices.py" display "$DIR/display41-far" "$DIR" display41 plain &
python3 "$here/devices.py" display "$DIR/display42-far" "$DIR" display42 api &

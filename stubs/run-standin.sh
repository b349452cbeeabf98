#!/bin/sh
# Starts CCShell against the stand-in component (see README): socat makes a pseudo-terminal pair,
# the stand-in (standin.MotorController, ID 2a) answers on one end and CCShell talks to the other
# as the port /tmp/ccshell/com1, which the ready project stubs/project/standin.ccs names.
# Both end with CCShell.
here=$(cd "$(dirname "$0")" && pwd)
jar="$here/../target/ccshell.jar"
dir=/tmp/ccshell
[ -f "$jar" ] || (cd "$here/.." && mvn -q package -DskipTests) || exit 1
mkdir -p "$dir"
socat pty,raw,echo=0,link="$dir/com1" pty,raw,echo=0,link="$dir/board" &
socat_pid=$!
for i in 1 2 3 4 5 6 7 8 9 10; do [ -e "$dir/board" ] && break; sleep 0.5; done
java -cp "$jar" standin.MotorController "$dir/board" 2a &
board_pid=$!
cd "$here/project"
java -Djavax.comm.ports="$dir/com1" -jar "$jar"
kill $board_pid $socat_pid 2>/dev/null

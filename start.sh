#!/bin/sh
# Runs TPA, SPGS and the PermissionsEx stand-in on the stand-in server, with the update API stand-in
# answering 60572=1.0.2 on this machine; player lines come from standard input. Build first.
D=$(dirname "$0")
java -cp "$D/stubs/bukkit/target/server.jar" standin.UpdateApi 8765 60572=1.0.2 &
sleep 1
java -Dspgs.updateurl=http://127.0.0.1:8765/api/general.php -jar "$D/stubs/bukkit/target/server.jar" \
	"$D/tpa/target/TPA.jar" "$D/spgs/target/SPGS.jar" "$D/stubs/permissionsex/target/PermissionsEx.jar"
kill $!; wait

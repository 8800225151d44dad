#!/usr/bin/env bash
# Starts the app in Robolectric, its host here (see README): builds it, then runs the host, which
# prints each screen and reads "press TEXT" / "type TEXT" lines until standard input ends.
# HOST_QUALIFIERS=w1280dp-h800dp-land bash start.sh starts it as a tablet in landscape.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/host-classpath.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false -Dhost.qualifiers="${HOST_QUALIFIERS:-}" \
  -cp "target/test-classes:target/classes:$(cat target/host-classpath.txt)" com.valsalia.cds.host.AppHost

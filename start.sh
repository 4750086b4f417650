#!/bin/bash
# Starts the app under Robolectric: ./start.sh [FunctionEvent [stock code]]
cd "$(dirname "$0")"
mvn -q -DskipTests test-compile exec:exec -Dexec.executable=java \
  -Dexec.args="-Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -cp %classpath com.dralavia.Start $*"

#!/usr/bin/env bash
# Builds the war, lays out Tomcat 9 (from Maven Central) with it as webapps/ts, and runs that
# Tomcat in the foreground from its bin/ folder.
# Usage: ./run.sh CONF_DIR   (more -D options may be given in CATALINA_OPTS)
set -eu
conf=$(cd "${1:?usage: ./run.sh CONF_DIR}" && pwd)
cd "$(dirname "$0")"
tomcat_version=9.0.98
mvn -B -q package -DskipTests
mvn -B -q dependency:copy -Dartifact=org.apache.tomcat:tomcat:$tomcat_version:tar.gz -DoutputDirectory=target
rm -rf target/apache-tomcat-$tomcat_version
tar -xzf target/tomcat-$tomcat_version.tar.gz -C target
cp target/ts.war target/apache-tomcat-$tomcat_version/webapps/
# The Java-method backend starts $JAVA_HOME/bin/java: the JDK 17 whose javac is on the PATH.
export JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
export CATALINA_OPTS="-Dsxn.application_conf_dir=$conf ${CATALINA_OPTS:-}"
cd target/apache-tomcat-$tomcat_version/bin
exec ./catalina.sh run

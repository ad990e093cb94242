#!/usr/bin/env bash
# Starts what the SSO kit needs on this machine, and is safe to run twice:
# Redis (Debian's redis-server) on 127.0.0.1:6379 and a single-node Kafka broker (KRaft) on 127.0.0.1:9092.
set -e
cd "$(dirname "$0")"

if ! command -v redis-server >/dev/null; then
	apt-get update
	apt-get install -y redis-server
fi
if ! redis-cli -h 127.0.0.1 -p 6379 ping >/dev/null 2>&1; then
	redis-server --bind 127.0.0.1 --port 6379 --daemonize yes
fi

kafka_up() { (exec 3<>/dev/tcp/127.0.0.1/9092) 2>/dev/null; }
if ! kafka_up; then
	cd kafka
	mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
	cp=$(cat target/classpath.txt)
	if [ ! -f target/data/meta.properties ]; then
		java -cp "$cp" kafka.tools.StorageTool format -t c3NvLWNsaWVudC1rYWZrYQ -c server.properties
	fi
	nohup java -Xms128m -Xmx512m -cp "$cp" kafka.Kafka server.properties > target/kafka.log 2>&1 &
	cd ..
fi

for i in $(seq 60); do
	if redis-cli -h 127.0.0.1 -p 6379 ping >/dev/null 2>&1 && kafka_up; then
		echo "services: redis 127.0.0.1:6379 and kafka 127.0.0.1:9092 are up"
		exit 0
	fi
	sleep 1
done
echo "services: redis or kafka did not start (see kafka/target/kafka.log)" >&2
exit 1

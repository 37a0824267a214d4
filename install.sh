#!/usr/bin/env bash
# Install step: lays the built jars, data files and stand-in programs out at the fixed paths the
# code names (/usr/cluster/lib/..., /var/cluster/logs/..., /etc/default/...). Run as root after
# `mvn package`; the README's build-and-test command runs it before the tests.
set -e
cd "$(dirname "$0")"

#!/usr/bin/env bash
# Install step: lays the built jars, data files and stand-in programs out at the fixed paths the
# code names (/usr/cluster/lib/..., /var/cluster/logs/..., /etc/default/...). Run as root after
# `mvn package`; the README's build-and-test command runs it before the tests.
set -e
cd "$(dirname "$0")"

# 004-006 configuration checker: the check jars, the aux data and the defaults file
mkdir -p /usr/cluster/lib/cfgchk /etc/default /var/cluster/logs/cluster_check
cp target/cluster-admin-1.0-cfgchk_checks.jar /usr/cluster/lib/cfgchk/cfgchk_checks.jar
cp target/cluster-admin-1.0-cfgchk_testchecks.jar /usr/cluster/lib/cfgchk/cfgchk_testchecks.jar
cp 004_cfgchk/src/main/data/cfgchk_aux.dat /usr/cluster/lib/cfgchk/cfgchk_aux.dat
cp 004_cfgchk/src/main/data/cfgchk /etc/default/cfgchk

# 007_sccheck: rule files and the explorer_wrapper stand-in at /usr/cluster/lib/sccheck, log directory
mkdir -p /usr/cluster/lib/sccheck /var/cluster/logs/sccheck
install -m 644 007_sccheck/src/main/resources/sccheck/checklist.cluster.singlenode.xml \
  007_sccheck/src/main/resources/sccheck/checklist.cluster.multinode.xml /usr/cluster/lib/sccheck/
install -m 755 stubs/src/main/resources/sccheck/explorer_wrapper /usr/cluster/lib/sccheck/

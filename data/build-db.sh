#!/bin/sh
# Remakes src/main/assets/db/{resources.zip,ralrimex_v1.0.sqlite} and NameFinderConstantData.dat
# from data/*.sql. Needs sqlite3, zip and python3.
set -e
cd "$(dirname "$0")/.."
A=src/main/assets
T=$(mktemp -d)
mkdir -p $A/db
sqlite3 $T/resources.sqlite < data/resources.sql
sqlite3 $T/ralrimex_v1.0.sqlite < data/user.sql
rm -f $A/db/resources.zip
(cd $T && zip -q -X -9 resources.zip resources.sqlite)
cp $T/resources.zip $A/db/resources.zip
cp $T/ralrimex_v1.0.sqlite $A/db/ralrimex_v1.0.sqlite
python3 data/make_dat.py $T/resources.sqlite $A/NameFinderConstantData.dat
rm -rf $T

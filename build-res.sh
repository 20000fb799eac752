#!/bin/bash
# Android's resource step for Maven: unpacks the aar dependencies, makes R with aapt and compiles it.
set -e
T=target; A=$T/aar; mkdir -p $A $T/classes $T/gen
res=(); pkgs=()
for aar in $T/dependency/*.aar; do
  d=$A/$(basename "$aar" .aar)
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $T/classes
  [ -d "$d/res" ] || continue
  find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g' {} +
  res+=(-S "$d/res"); pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -J $T/gen -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
javac -nowarn -d $T/classes $(find $T/gen -name R.java)

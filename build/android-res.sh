#!/usr/bin/env bash
# Unpacks the AAR dependencies, the relocated libthrift (build/thrift-orig) and jmdns (build/whisperlink-jmdns) onto the
# class path, and has Debian's aapt make R.java and resources.ap_.
# Arguments: the project's base directory and its target directory.
set -euo pipefail
base="$1"; target="$2"; FW=/usr/share/android-framework-res/framework-res.apk
unpack() {
  local src="$target/aar-files/$1"; [ -d "$src" ] || return 0; mkdir -p "$2"
  for a in "$src"/*.aar; do
    [ -f "$a" ] || continue
    local d="$target/aars/$1/$(basename "$a" .aar)"
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$a")
    # Debian's aapt refuses a format given again to a framework attr (constraintlayout 2.x does that).
    if [ -f "$d/res/values/values.xml" ]; then sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$d/res/values/values.xml"; fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$2" && jar xf "$j"); fi
    done
  done
}
stamp="$target/aars/.stamp"
if [ -f "$stamp" ] && [ -d "$target/classes/androidx" ] && [ -z "$(find "$target/aar-files" -name '*.aar' -newer "$stamp")" ]; then :
else unpack main "$target/classes"; unpack test "$target/test-classes"; touch "$stamp"; fi
# Builds build/$1 (version $2) and unpacks its package folder $3 into the classes, unless the file or folder $4 is there.
shaded() {
  if [ ! -e "$target/classes/$4" ]; then
    mvn -B -q -f "$base/build/$1/pom.xml" package
    (cd "$target/classes" && jar xf "$base/build/$1/target/$1-$2.jar" "$3")
  fi
}
shaded thrift-orig 0.9.3 org/apache/thrift/orig org/apache/thrift/orig
shaded whisperlink-jmdns 3.5.12 com/amazon/whisperlink/jmdns com/amazon/whisperlink/jmdns/impl/DNSCache.class
gen="$target/generated-sources/r"; out="$target/android"; rm -rf "$gen"; mkdir -p "$gen" "$out"
args=(-S "$base/src/main/res"); pkgs=()
for d in "$target"/aars/main/*/; do
  m="$d/AndroidManifest.xml"; [ -f "$m" ] || continue
  p=$(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
  if [ -n "$p" ]; then pkgs+=("$p"); fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${args[@]}" \
  -I "$FW" -J "$gen" -F "$out/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (see pom.xml). Argument: ${project.build.directory}.
# - unpacks every AAR that Maven resolved (lists written by dependency:build-classpath in initialize)
# - copies their classes.jar (+ libs/*.jar) contents into target/classes (test-scope AARs: target/test-classes)
# - runs aapt once over app res + all AAR res -> app R.java, R.txt, resources.ap_
# - writes each library's R.java from its R.txt (values from the app's R.txt)
# - writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
set -euo pipefail
T=$(cd "$1" && pwd); B=$(dirname "$T")
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
X=$T/aar; GEN=$T/generated-sources/aapt
# start from empty class dirs so no classes of a previously used AAR version stay behind
rm -rf "$X" "$GEN" "$T/classes" "$T/test-classes"; mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

unpack() { # $1 = aar file, $2 = class output dir; prints the unpack dir
  local d="$X/$(basename "$1" .aar)"
  mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  # aapt2-only syntax that aapt (v1) rejects: <id name=../> and android: attrs re-declared with a format
  [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec perl -pi -e '
      s{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
      s{<attr format="[^"]*" name="(android:[^"]*)"}{<attr name="$1"}g;
      s{<attr name="(android:[^"]*)" format="[^"]*"}{<attr name="$1"}g;' {} +
  # aapt2 accepts @id/x before x is declared with @+id/x; aapt (v1) needs @+id/x
  [ -d "$d/res" ] && find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} +
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  rm -f "$2/module-info.class"
  echo "$d"
}

RES=(); LIBS=()
main_aars=$(tr ':' '\n' < "$T/aar-main.txt" | grep -v '^$' || true)
for a in $main_aars; do
  d=$(unpack "$a" "$T/classes")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then LIBS+=("$d"); fi
done
for a in $(tr ':' '\n' < "$T/aar-test.txt" | grep -v '^$' || true); do
  grep -qxF "$a" <<<"$main_aars" || unpack "$a" "$T/test-classes" >/dev/null
done

ASSETS=(); [ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
# app R.java (final ids: switch/case works) + R.txt symbol table + resources.ap_
aapt package -f -m --auto-add-overlay \
  -I "$FW" -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" "${RES[@]}" "${ASSETS[@]}" \
  -J "$GEN" --output-text-symbols "$T" -F "$T/resources.ap_"

# library R classes, as the Android Gradle Plugin makes them: the symbols in the AARs' R.txt
# (several AARs can share one package), with the app's values, not final
declare -A SYMS
for d in "${LIBS[@]}"; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  SYMS[$pkg]+="$d/R.txt "
done
for pkg in "${!SYMS[@]}"; do
  out="$GEN/${pkg//.//}/R.java"; mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" -v app="$T/R.txt" '
    FILENAME != app { want[$2 " " $3] = 1; next }
    ($2 " " $3) in want {
      if ($1 == "int[]") { v = $0; sub(/^[^{]*/, "", v); f = "public static int[] " $3 " = " v ";" }
      else f = "public static int " $3 " = " $4 ";"
      body[$2] = body[$2] "    " f "\n"
    }
    END {
      print "package " pkg ";\npublic final class R {"
      for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
      print "}"
    }' ${SYMS[$pkg]} "$T/R.txt" > "$out"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.caldedex
PROPS

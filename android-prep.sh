#!/usr/bin/env bash
# android-prep.sh — make an Android (AAR-based) dependency graph usable by plain Maven.
#
#  1. collect the graph of profile "android-deps" (dependency:tree: reads POMs only)
#  2. fetch every AAR of it with an explicit <type>aar</type> (one generated flat POM)
#  3. unpack each AAR: classes.jar (+ libs/*.jar) go into a file repository target/android/repo
#     under classifier "classes"; res/ and the package name are kept for aapt
#  4. write two flat POMs (deps-compile, deps-test) listing every node of the graph with
#     exclusions *:*, AARs as their classes jars; their version is a hash of their content and
#     goes to .mvn/maven.config (-Dandroid.deps.version=...), which activates profile android-classpath
#  5. aapt: link the app's res with every library's res against framework-res.apk (API 29),
#     write resources.ap_ (for Robolectric) and R.java for every library package (--extra-packages);
#     the app package's own R.java is not used (the committed one is), but its ids are checked
#  6. write com/android/tools/test_config.properties for Robolectric
#
# Usage: ./android-prep.sh [extra mvn args, e.g. -o or -Dmaven.repo.local=...]
# Env:   FORCE=1 to redo everything.
set -euo pipefail
cd "$(dirname "$0")"
BASE=$(pwd)
OUT=$BASE/target/android
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES_DIR=$BASE/src/main/res
MVN=(mvn -B -q "$@")

LOCAL_REPO=$HOME/.m2/repository
for a in "$@"; do case $a in -Dmaven.repo.local=*) LOCAL_REPO=${a#-Dmaven.repo.local=};; esac; done

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

# --- up to date? -------------------------------------------------------------------------------
STAMP=$OUT/stamp
inputs_hash() { { cat pom.xml "$MANIFEST"; [ -d "$APP_RES_DIR" ] && find "$APP_RES_DIR" -type f -exec sha1sum {} + | sort; echo "$*"; } | sha1sum | cut -c1-40; }
IH=$(inputs_hash "$@")
if [ "${FORCE:-0}" != 1 ] && [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$IH" ] && [ -f .mvn/maven.config ]; then
  echo "android-prep: up to date"; exit 0
fi
rm -rf "$OUT"; mkdir -p "$OUT"/{aar,repo,r-gen,r-java,test-config/com/android/tools,fetch}

# --- 1. graph -----------------------------------------------------------------------------------
# Maven mediates versions "nearest wins"; AndroidX expects Gradle's "highest wins" (activity 1.9.3 on
# core 1.1.0 fails: OnUserLeaveHintProvider missing). So: collect the verbose tree, and for every
# g:a that was "omitted for conflict" with a LOWER version, manage it at the highest version asked
# for (generated POM local.android-prep:upgrades, imported by profile android-deps); repeat until stable.
UPG_DIR=$OUT/repo/local/android-prep/upgrades
write_upgrades() { # $1 = file with g:a:version lines -> prints the version of the generated POM
  local v="0-$(sha1sum < "$1" | cut -c1-12)"
  mkdir -p "$UPG_DIR/$v"
  { printf '<?xml version="1.0" encoding="UTF-8"?>\n<project xmlns="http://maven.apache.org/POM/4.0.0">\n  <modelVersion>4.0.0</modelVersion>\n'
    printf '  <groupId>local.android-prep</groupId><artifactId>upgrades</artifactId><version>%s</version><packaging>pom</packaging>\n  <dependencyManagement><dependencies>\n' "$v"
    while IFS=: read -r g a ver; do
      printf '    <dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version></dependency>\n' "$g" "$a" "$ver"
      printf '    <dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>aar</type></dependency>\n' "$g" "$a" "$ver"
    done < "$1"
    printf '  </dependencies></dependencyManagement>\n</project>\n'; } > "$UPG_DIR/$v/upgrades-$v.pom"
  echo "$v"
}
# AndroidX POMs pin their siblings with exact ranges ([1.7.0,1.7.0]), which Maven cannot mediate:
# every module of these families is managed at the version pom.xml gives its family
prop() { sed -n "s:.*<$1>\(.*\)</$1>.*:\1:p" pom.xml | head -1; }
family() { # groupId version module... (each module also as -android, -jvm)
  local g=$1 v=$2; shift 2
  for m in "$@"; do for s in "" -android -jvm; do echo "$g:$m$s:$v"; done; done
}
{ CV=$(prop compose.version)
  family androidx.compose.runtime "$CV" runtime runtime-saveable
  family androidx.compose.ui "$CV" ui ui-geometry ui-graphics ui-text ui-unit ui-util ui-tooling-preview ui-test ui-test-junit4 ui-test-manifest
  family androidx.compose.foundation "$CV" foundation foundation-layout
  family androidx.compose.animation "$CV" animation animation-core
  family androidx.compose.material "$CV" material material-icons-core material-icons-extended material-ripple
  family androidx.compose.material3 "$(prop material3.version)" material3
  family androidx.activity "$(prop activity.version)" activity activity-ktx activity-compose
  family androidx.lifecycle "$(prop lifecycle.version)" lifecycle-common lifecycle-common-java8 lifecycle-runtime lifecycle-runtime-ktx \
    lifecycle-runtime-compose lifecycle-viewmodel lifecycle-viewmodel-ktx lifecycle-viewmodel-compose lifecycle-viewmodel-savedstate \
    lifecycle-livedata lifecycle-livedata-core lifecycle-livedata-core-ktx lifecycle-process lifecycle-service
} | sort > "$OUT/upgrades.txt"
UPG_V=$(write_upgrades "$OUT/upgrades.txt")
for round in 1 2 3 4 5 6 7 8; do
  echo "android-prep: collecting dependency graph (round $round)"
  mvn -B "$@" -P 'android-deps,!android-classpath' -Dandroid.upgrades.version="$UPG_V" dependency:tree -Dverbose=true \
    -DoutputFile="$OUT/tree.txt" -DoutputType=text > "$OUT/tree.log" 2>&1 || { cat "$OUT/tree.log" >&2; exit 1; }
  # a version the registry lacks only gives a warning (and a node without dependencies): make it an error
  if grep -E 'The POM for .* is (missing|invalid)' "$OUT/tree.log" >&2; then echo "android-prep: fix those versions" >&2; exit 1; fi
  sed -nE 's/.*\(([^ :()]+):([^ :()]+):[^ ()]*:([^ :()]+):[a-z]+ - omitted for conflict with ([^ )]+)\).*/\1:\2 \3 \4/p' "$OUT/tree.txt" \
    | while read -r ga want got; do
        hi=$(printf '%s\n%s\n' "$want" "$got" | sort -V | tail -1)
        if [ "$hi" != "$got" ]; then echo "$ga:$want"; fi
      done > "$OUT/conflicts.txt"
  [ -s "$OUT/conflicts.txt" ] || break
  # merge with earlier upgrades, keep the highest per g:a
  cat "$OUT/upgrades.txt" "$OUT/conflicts.txt" | awk -F: '{print $1":"$2" "$3}' | sort -k1,1 -k2,2V \
    | awk '{last[$1]=$2} END{for(k in last) print k":"last[k]}' | sort > "$OUT/upgrades.new"
  if cmp -s "$OUT/upgrades.new" "$OUT/upgrades.txt"; then
    echo "android-prep: version conflicts that managed versions in pom.xml keep (kept as they are):" >&2; cat "$OUT/conflicts.txt" >&2; break
  fi
  mv "$OUT/upgrades.new" "$OUT/upgrades.txt"
  echo "android-prep: upgrading (highest wins): $(sort -u "$OUT/conflicts.txt" | paste -sd' ')"
  UPG_V=$(write_upgrades "$OUT/upgrades.txt")
done
# node lines: g:a:type[:classifier]:version:scope  (skip the root line and the omitted "(...)" lines)
sed -E '1d; s/^[| +\\-]*//; /^\(/d; s/ .*$//' "$OUT/tree.txt" | sort -u > "$OUT/nodes.txt"

pom_of() { echo "$LOCAL_REPO/${1//.//}/$2/$3/$2-$3.pom"; }

# classify: AAR = declared type aar, or POM packaging aar unless it is a Kotlin-multiplatform root
# (packaging aar but its artifact is a metadata .jar and it just points at <artifactId>-android)
: > "$OUT/aars.txt"; : > "$OUT/jars.txt"
while IFS=: read -r g a t f4 f5 f6; do
  if [ -n "$f6" ]; then c=$f4; v=$f5; s=$f6; else c=""; v=$f4; s=$f5; fi
  case $s in provided|system) continue;; esac
  pom=$(pom_of "$g" "$a" "$v")
  kind=jar
  if [ -f "$pom" ] && grep -q "<artifactId>$a-android</artifactId>" "$pom"; then
    continue   # Kotlin-multiplatform root: its artifact holds no classes, <artifactId>-android has them
  elif [ "$t" = aar ] || { [ -f "$pom" ] && grep -q '<packaging>aar</packaging>' "$pom"; }; then kind=aar
  fi
  echo "$g:$a:$v:$s:$c" >> "$OUT/${kind}s.txt"
done < "$OUT/nodes.txt"
for k in aars jars; do  # one line per g:a:v:classifier, strongest scope (compile > runtime > test)
  awk -F: '{r=($4=="compile")?3:($4=="runtime")?2:1; key=$1":"$2":"$3":"$5; if(r>best[key]){best[key]=r; line[key]=$0}} END{for(k in line) print line[k]}' "$OUT/$k.txt" | sort > "$OUT/$k.tmp"
  mv "$OUT/$k.tmp" "$OUT/$k.txt"
done
# the same g:a both as AAR and as jar would be a classification error
cut -d: -f1,2 "$OUT/aars.txt" | sort -u > "$OUT/aar-ga.txt"; cut -d: -f1,2 "$OUT/jars.txt" | sort -u | comm -12 - "$OUT/aar-ga.txt" | grep . && { echo "android-prep: both AAR and jar (above)" >&2; exit 1; } || true
echo "android-prep: $(wc -l < "$OUT/aars.txt") AARs, $(wc -l < "$OUT/jars.txt") jars"

# --- 2. fetch AARs --------------------------------------------------------------------------------
dep_xml() { # g a v [type] [classifier] [scope]
  printf '    <dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>' "$1" "$2" "$3"
  [ -n "${4:-}" ] && printf '<type>%s</type>' "$4"
  [ -n "${5:-}" ] && printf '<classifier>%s</classifier>' "$5"
  [ -n "${6:-}" ] && printf '<scope>%s</scope>' "$6"
  printf '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n'
}
pom_xml() { # groupId artifactId version packaging < deps
  printf '<?xml version="1.0" encoding="UTF-8"?>\n<project xmlns="http://maven.apache.org/POM/4.0.0">\n  <modelVersion>4.0.0</modelVersion>\n'
  printf '  <groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><packaging>%s</packaging>\n  <dependencies>\n' "$1" "$2" "$3" "$4"
  cat
  printf '  </dependencies>\n</project>\n'
}
ANDROID_ALL_V=$(sed -n 's/^org.robolectric:android-all:jar:\([^:]*\):provided$/\1/p' "$OUT/nodes.txt" | head -1)
[ -n "$ANDROID_ALL_V" ] || { echo "android-prep: org.robolectric:android-all (scope provided) missing from the pom" >&2; exit 1; }
{ while IFS=: read -r g a v s c; do dep_xml "$g" "$a" "$v" aar; done < "$OUT/aars.txt"; dep_xml org.robolectric android-all "$ANDROID_ALL_V"; } \
  | pom_xml local.android-prep fetch 1 pom > "$OUT/fetch/pom.xml"
echo "android-prep: fetching AARs"
"${MVN[@]}" -f "$OUT/fetch/pom.xml" dependency:copy-dependencies -DoutputDirectory="$OUT/fetch/aars" \
  -Dmdep.prependGroupId=true -DexcludeTransitive=true -DincludeTypes=aar

# --- 3. unpack ------------------------------------------------------------------------------------
: > "$OUT/res-dirs.txt"; : > "$OUT/packages.txt"; : > "$OUT/classes.txt"
while IFS=: read -r g a v s c; do
  f=$OUT/fetch/aars/$g.$a-$v.aar
  d=$OUT/aar/$g.$a-$v
  mkdir -p "$d"; unzip -q -o "$f" -d "$d" 'classes.jar' 'libs/*.jar' 'res/*' 'R.txt' 'AndroidManifest.xml' 2>/dev/null || true
  rd=$OUT/repo/${g//.//}/$a/$v; mkdir -p "$rd"
  if [ -f "$d/classes.jar" ]; then cp "$d/classes.jar" "$rd/$a-$v-classes.jar"; echo "$g:$a:$v:$s:classes" >> "$OUT/classes.txt"; fi
  for lj in "$d"/libs/*.jar; do
    [ -f "$lj" ] || continue
    n=$(basename "$lj" .jar | tr -c 'A-Za-z0-9_\n-' '_')
    cp "$lj" "$rd/$a-$v-lib-$n.jar"; echo "$g:$a:$v:$s:lib-$n" >> "$OUT/classes.txt"
  done
  if [ -s "$d/R.txt" ]; then
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1 >> "$OUT/packages.txt"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then echo "$d/res" >> "$OUT/res-dirs.txt"; fi
done < "$OUT/aars.txt"

# --- 4. flat POMs in the file repository -------------------------------------------------------------
flat_deps() { # $1 = compile|test
  { cat "$OUT/jars.txt"; cat "$OUT/classes.txt"; } | sort | while IFS=: read -r g a v s c; do
    case "$1:$s" in compile:compile|compile:runtime) dep_xml "$g" "$a" "$v" "" "$c" "$s";; test:test) dep_xml "$g" "$a" "$v" "" "$c";; esac
  done
}
flat_deps compile > "$OUT/deps-compile.xml"; flat_deps test > "$OUT/deps-test.xml"
VER=0-$(cat "$OUT/deps-compile.xml" "$OUT/deps-test.xml" | sha1sum | cut -c1-12)
for k in compile test; do
  pd=$OUT/repo/local/android-prep/deps-$k/$VER; mkdir -p "$pd"
  pom_xml local.android-prep "deps-$k" "$VER" pom < "$OUT/deps-$k.xml" > "$pd/deps-$k-$VER.pom"
done
mkdir -p .mvn
{ [ -f .mvn/maven.config ] && grep -v -- '-Dandroid.deps.version=' .mvn/maven.config || true; echo "-Dandroid.deps.version=$VER"; } > .mvn/maven.config.new
mv .mvn/maven.config.new .mvn/maven.config

# --- 5. aapt ---------------------------------------------------------------------------------------------
# AARs are built by aapt2; rewrite what the older aapt (Debian's, API 29) rejects
while read -r r; do
  find "$r" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"></id>#<item type="id" name="\1"/>#g' {} +
done < "$OUT/res-dirs.txt"
# android:* attributes newer than framework-res.apk (API 29), e.g. android:lStar (API 31) used by
# androidx.core: declare them, with their real ids read from android-all's android.R$attr, in a
# small extension package "android" (aapt -x: package id 0x01) that is given to aapt as a 2nd -I.
AA=$LOCAL_REPO/org/robolectric/android-all/$ANDROID_ALL_V/android-all-$ANDROID_ALL_V.jar
FWX=$OUT/framework-ext
mkdir -p "$FWX/res/values"
MAXID=$(aapt dump resources "$FRAMEWORK" 2>/dev/null | awk '$1=="spec" && $3 ~ /^0x0101/ {print $3}' | sort | tail -1)
javap -constants -cp "$AA" 'android.R$attr' | sed -n 's/.* int \([A-Za-z0-9_]*\) = \([0-9]*\);/\1 \2/p' \
  | awk -v max=$((MAXID)) '$2 > max' | sort -k2n > "$FWX/attrs.txt"
{ echo '<resources>'; while read -r n id; do printf '  <attr name="%s" />\n' "$n"; done < "$FWX/attrs.txt"; echo '</resources>'; } > "$FWX/res/values/attrs.xml"
{ echo '<resources>'; while read -r n id; do printf '  <public type="attr" name="%s" id="0x%08x" />\n' "$n" "$id"; done < "$FWX/attrs.txt"; echo '</resources>'; } > "$FWX/res/values/public.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$FWX/AndroidManifest.xml"
aapt package -f -x -M "$FWX/AndroidManifest.xml" -S "$FWX/res" -F "$FWX/framework-ext.apk"

# The test manifest is the app's plus the activities that test-scope AARs declare (ui-test-manifest's
# ComponentActivity, which createComposeRule starts), as Gradle's manifest merger would add them;
# aapt links it, since Robolectric reads the manifest inside resources.ap_.
TEST_MANIFEST=$OUT/test-manifest/AndroidManifest.xml
mkdir -p "$(dirname "$TEST_MANIFEST")"
awk -F: -v d="$OUT/aar" '$4=="test"{print d"/"$1"."$2"-"$3"/AndroidManifest.xml"}' "$OUT/aars.txt" \
  | python3 -c '
import re, sys
acts = []
for f in sys.stdin.read().split():
    try: acts += re.findall(r"<activity\b[^>]*/>|<activity\b.*?</activity>", open(f).read(), re.S)
    except OSError: pass
app = open(sys.argv[1]).read()
print(app.replace("</application>", "\n".join(acts) + "\n    </application>"), end="")' "$MANIFEST" > "$TEST_MANIFEST"
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
sort -u "$OUT/packages.txt" | grep -vx "$APP_PKG" > "$OUT/extra-packages.txt" || true
RES_ARGS=(-S "$APP_RES_DIR")
while read -r r; do RES_ARGS+=(-S "$r"); done < "$OUT/res-dirs.txt"
echo "android-prep: aapt ($(wc -l < "$OUT/res-dirs.txt") library res dirs, $(wc -l < "$OUT/extra-packages.txt") library packages)"
AAPT=(aapt package -f --auto-add-overlay --no-version-vectors -M "$TEST_MANIFEST" -I "$FRAMEWORK" -I "$FWX/framework-ext.apk" "${RES_ARGS[@]}")
"${AAPT[@]}" -m -J "$OUT/r-gen" -F "$OUT/resources.ap_" --extra-packages "$(tac "$OUT/extra-packages.txt" | paste -sd: -)" > "$OUT/aapt.log" 2>&1 \
  || { grep -v 'ResTable_typeSpec entry count\|is beyond type entryCount' "$OUT/aapt.log" >&2; exit 1; }
# aapt sometimes writes R.java for only some of --extra-packages (seen with 13 in sorted order): redo the missing ones
for try in 1 2 3 4 5; do
  missing=$(while read -r p; do [ -f "$OUT/r-gen/${p//.//}/R.java" ] || echo "$p"; done < "$OUT/extra-packages.txt")
  [ -z "$missing" ] && break
  "${AAPT[@]}" -m -J "$OUT/r-gen" --extra-packages "$(echo "$missing" | paste -sd: -)" >> "$OUT/aapt.log" 2>&1
done
[ -z "$missing" ] || { echo "android-prep: no R.java from aapt for: $missing" >&2; exit 1; }
# library R classes -> compiled; the app package's R.java -> only compared with the committed one
( cd "$OUT/r-gen" && find . -name R.java ) | while read -r rj; do
  case $rj in "./${APP_PKG//.//}/R.java") continue;; esac
  mkdir -p "$OUT/r-java/$(dirname "$rj")"; cp "$OUT/r-gen/$rj" "$OUT/r-java/$rj"
done
COMMITTED=$BASE/src/main/java/${APP_PKG//.//}/R.java
GEN=$OUT/r-gen/${APP_PKG//.//}/R.java
if [ -f "$COMMITTED" ] && [ -f "$GEN" ]; then
  ids() { awk '/class [a-z_]+ /{for(i=1;i<=NF;i++) if($i=="class") c=$(i+1)} /int [A-Za-z0-9_]+ *= *0x/{n=$0; sub(/.*int /,"",n); sub(/ *=.*/,"",n); v=$0; sub(/.*= */,"",v); sub(/;.*/,"",v); print c"."n"="tolower(v)}' "$1" | sort; }
  ids "$COMMITTED" > "$OUT/ids-committed.txt"; ids "$GEN" > "$OUT/ids-aapt.txt"
  if ! comm -23 "$OUT/ids-committed.txt" "$OUT/ids-aapt.txt" > "$OUT/ids-mismatch.txt" || [ -s "$OUT/ids-mismatch.txt" ]; then
    echo "android-prep: committed R.java ids that aapt did not assign (pin them in res/values/public.xml):" >&2
    cat "$OUT/ids-mismatch.txt" >&2; exit 1
  fi
  echo "android-prep: all $(wc -l < "$OUT/ids-committed.txt") committed R ids match aapt's table"
fi

# --- 6. Robolectric test config ---------------------------------------------------------------------------------
cat > "$OUT/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$TEST_MANIFEST
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
EOF
echo "$IH" > "$STAMP"
echo "android-prep: done (android.deps.version=$VER)"

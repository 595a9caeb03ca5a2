#!/bin/sh
# Compile app + AAR resources into one binary resources APK (resources.ap_) for Robolectric, and write
# R.java for every AAR package (AAR classes.jar files carry no R classes; they read R.<type>.<name> at run time).
# usage: aapt-package.sh <basedir> <aar.dir> <out.ap_> <generated-sources-dir> <public.xml res dir>
set -e
B=$1; AAR=$2; OUT=$3; GEN=$4; PUB=$5
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
S="-S $B/src/main/res -S $PUB"
PKGS=""
SKIP_RES=${AAPT_SKIP_RES:-}   # space-separated <group>_<artifact> whose res/ is left out (conflicting attrs)
# AARs are built with aapt2, which writes <id name="x"/>; aapt (v1) only reads <item type="id" name="x"/>
find "$AAR"/*/res -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)" ?/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)">([^<]*)</id>#<item type="id" name="\1">\2</item>#g' {} +
# android:lStar (API 31) is unknown to the API 29 framework-res.apk that aapt links against: drop it
grep -rl 'android:lStar' "$AAR"/*/res 2>/dev/null | xargs -r sed -i -E 's#<attr name="android:lStar" ?/>##g; s# android:lStar="[^"]*"##g' 
# exoplayer-ui and media3-ui (its successor) share names: the same enum attrs (aapt v1 rejects a second
# definition, so exoplayer-ui's copies go) and three layouts with each library's own views (exoplayer-ui's
# are renamed exo2_*; its R class points the old names at them below)
E2=$AAR/com.google.android.exoplayer_exoplayer-ui/res; M3=$AAR/androidx.media3_media3-ui/res; E2L="exo_player_view exo_player_control_view exo_track_selection_dialog"
if [ -d "$E2" ] && [ -d "$M3" ]; then
  for l in $E2L; do [ -f "$E2/layout/$l.xml" ] && mv "$E2/layout/$l.xml" "$E2/layout/exo2_${l#exo_}.xml"; done
  python3 -c "import re,sys; m=open(sys.argv[2]).read(); p=sys.argv[1]; s=open(p).read()
open(p,'w').write(re.sub(r'\n *<attr (?:format=\"[^\"]*\" )?name=\"([^\"]*)\">.*?</attr>', lambda a: '' if a.group(0).strip() in m else a.group(0), s, flags=re.S))" "$E2/values/values.xml" "$M3/values/values.xml"
fi
for d in "$AAR"/*/; do
  n=$(basename "$d")
  case " $SKIP_RES " in *" $n "*) continue;; esac
  [ -d "$d/res" ] && S="$S -S ${d}res"
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$p" ] && PKGS="$PKGS:$p"
  fi
done
# only the languages the app offers (LanguageManager), as a Gradle build's resourceConfigurations: the
# libraries' other locales, and their en-rXC translation-tooling strings (which a bare "en" locale
# would pick: marked text), stay out
LOCALES=en,zh_TW,ar,es,th,fr,pt,tr,ko,de,ja,it,hi
rm -rf "$GEN"; mkdir -p "$GEN" "$(dirname "$OUT")"
# the app's own R is hand-written (fixed ids, pinned by res/values/public.xml): aapt's copy goes to a throw-away package
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" $S -A "$B/src/main/assets" -I "$FW" -F "$OUT" -J "$GEN" -c "$LOCALES" \
  --custom-package aaptgen.unused --extra-packages "${PKGS#:}"
rm -rf "$GEN/aaptgen"
R=$GEN/com/google/android/exoplayer2/ui/R.java
[ -f "$R" ] && for l in $E2L; do n=exo2_${l#exo_}; v=$(sed -n "s/.*int $n=\(0x[0-9a-f]*\);.*/\1/p" "$R"); sed -i "s/int $l=0x[0-9a-f]*;/int $l=$v;/" "$R"; done
# the first commit ships androidx.appcompat.resources.R$drawable itself: drop aapt's copy of that class
R=$GEN/androidx/appcompat/resources/R.java
[ -f "$R" ] && python3 -c "import re,sys; p=sys.argv[1]; s=open(p).read(); open(p,'w').write(re.sub(r'    public static final class drawable \{.*?\n    \}\n', '', s, flags=re.S))" "$R"
echo "aapt: $(echo "$S" | grep -o -- '-S' | wc -l) res dirs, $(echo "$PKGS" | tr ':' '\n' | grep -c .) library R packages -> $OUT"

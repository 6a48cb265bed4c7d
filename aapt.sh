# Links the app's resources with those of its AAR/apklib libraries into R.java and resources.ap_ (run by Maven from the project root).
set -e
T=target; rm -rf $T/apklib-src $T/generated-sources/r; mkdir -p $T/classes $T/generated-sources/r $T/apklib-src
S=(); P=(com.valrabex.mobile.sdk.qmos)
for a in $T/aars/*.aar $T/aars/*.apklib; do
  [ -f "$a" ] || continue
  d=$T/aar/$(basename "$a"); rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  # an apklib carries sources: those that stubs/java replaces are left out
  if [ -d "$d/src" ]; then
    (cd "$d/src" && find . -name '*.java') | while read -r f; do
      [ -f "stubs/java/$f" ] || { mkdir -p "$T/apklib-src/$(dirname "$f")"; cp "$d/src/$f" "$T/apklib-src/$f"; }
    done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S+=(-S "$d/res"); P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${P[*]}")"

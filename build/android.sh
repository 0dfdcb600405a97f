#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the aars, makes R and the resource apk with aapt,
# and builds the native coordinate library.  Arguments: the target folder, java.home.
set -euo pipefail
target=$1; jhome=$2
cd "$(dirname "$0")/.."
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/native"
res=(); pkgs=()
for a in "$target"/aars/*.aar; do
  n=$(basename "$a" .aar); d="$target/aar/$n"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$target/classes" -x 'META-INF/*'
    # aapt v1 reads neither <id name=".."/> nor android: attrs with a format, nor forward @id refs
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} + 2>/dev/null || true
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} + 2>/dev/null || true
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I "$fw" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
if [ -d src/main/c ]; then
  gcc -shared -fPIC -O2 -I"$jhome/include" -I"$jhome/include/linux" src/main/c/*.c \
    -o "$target/native/libtorsatro.so" -lm
fi

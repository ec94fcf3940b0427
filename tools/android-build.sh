#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run in generate-sources:
#  1. puts the classes of every aar dependency (copied to target/aars) on the classpath by
#     unpacking them into target/classes;
#  2. packages the app's resources with those of the libraries into target/resources.ap_ with
#     Debian's aapt, generating the libraries' R classes (the app's own R files are committed);
#  3. builds the engine's native stand-in (stubs/native) into target/native.
set -euo pipefail
target=$1
package=$2
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/aar" "$target/native"

# 1. classes of the aars
res_dirs=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
    # Debian's aapt knows an id resource only in its <item type="id"> form.
    find "$dir" -path '*/res/values*/*.xml' -exec sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' {} +
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes"; fi
    done
  fi
  # Only libraries whose code uses its R need their resources and R class; Facebook's login
  # screens' resources need AppCompat, which the app does not use.
  if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ] && [[ $name != facebook-* ]]; then
    res_dirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# 2. resources
gen="$target/generated-sources/r"
rm -rf "$gen"
mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_dirs[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra" \
  -F "$target/resources.ap_"
# The app's R classes are committed under src/main/java.
rm -rf "$gen/com/brararen"

# 3. native side of the engine stand-in
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$target/native/libbinkvideo.so" "$root"/stubs/native/*.c

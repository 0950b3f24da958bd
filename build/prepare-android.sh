#!/usr/bin/env bash
# Android part of the Maven build: unpacks the AAR dependencies onto the class paths, compiles the
# resources with aapt into R and target/resources.ap_, writes each library's R and tells
# Robolectric where the manifest and the resources are.
# Arguments: the project base dir and the build dir.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk

# 1. Unpack the AARs; their classes go onto the main or test class path.
for scope in main test; do
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    mkdir -p "$out"
    for aar in "$target"/aar-files/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$target/aars/$scope/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir"
            # Resource fixes that aapt v1 needs.
            if [ -d "$dir/res" ]; then
                rm -rf "$dir"/res/*-v3[0-9]* "$dir"/res/*-v[4-9][0-9]*
                find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
                    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
                    -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
                    -e 's#<dimen ([^>]*)>([0-9.]+%)</dimen>#<item type="dimen" format="fraction" \1>\2</item>#g' {} +
                find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
            fi
        fi
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
        for jar in "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
        done
    done
done

# 2. Assets: the libraries' first, the app's on top.
rm -rf "$target/merged-assets"
mkdir -p "$target/merged-assets"
for dir in "$target"/aars/main/*/; do
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/merged-assets/"
done
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/merged-assets/"

# 3. aapt: the app's resources first (the first -S wins), then each library's.
res_args=(-S "$base/src/main/res")
for dir in "$target"/aars/main/*/; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
rm -rf "$target/generated-sources/r-app" "$target/generated-sources/r-libs"
mkdir -p "$target/generated-sources/r-app" "$target/generated-sources/r-libs"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I "$framework" -A "$target/merged-assets" -J "$target/generated-sources/r-app" \
    -F "$target/resources.ap_" --output-text-symbols "$target"

# 4. Each library's R: its own names, with the ids of the app's R.txt.
for dir in "$target"/aars/main/*/; do
    [ -s "$dir/R.txt" ] || continue
    pkg=$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] || continue
    echo "$pkg" "$dir/R.txt"
done | sort | awk '{ files[$1] = files[$1] " " $2 } END { for (p in files) print p files[p] }' |
while read -r pkg files; do
    out=$target/generated-sources/r-libs/${pkg//.//}
    mkdir -p "$out"
    # shellcheck disable=SC2086
    awk -v pkg="$pkg" '
        FNR == NR { key = $2 " " $3; $1 = $2 = $3 = ""; ids[key] = substr($0, 4); kind[key] = (($0 ~ /{/) ? "int[]" : "int"); next }
        { key = $2 " " $3; if ((key in ids) && !(key in seen)) { seen[key] = 1; types[$2] = types[$2] "        public static final " kind[key] " " $3 " = " ids[key] ";\n" } }
        END {
            print "package " pkg ";\n\npublic final class R {"
            for (t in types) print "    public static final class " t " {\n" types[t] "    }"
            print "}"
        }' "$target/R.txt" $files > "$out/R.java"
done

# 5. Where Robolectric finds the manifest and the compiled resources.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.oblarex.aishufa
EOF

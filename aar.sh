# Run by Maven in generate-sources: puts the classes of the AARs that copy-dependencies left in
# target/aars onto the class path (target/classes), and links the app's resources with theirs
# through Debian's aapt, writing the R classes to target/generated-sources/r and target/callrecord.ap_.
set -e
cd target
rm -rf aar generated-sources/r
mkdir -p aar classes generated-sources/r
res="-S ../src/main/res"
packages=""
for f in aars/*.aar; do
    d=aar/$(basename "$f" .aar)
    unzip -q -o "$f" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -q -o "$jar" -d classes
        fi
    done
    if [ -d "$d/res" ]; then
        res="$res -S $d/res"
    fi
    if [ -s "$d/R.txt" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
        packages="${packages:+$packages:}$package"
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml $res -A ../src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F callrecord.ap_ \
    --extra-packages "$packages"

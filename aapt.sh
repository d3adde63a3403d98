#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks each aar that copy-dependencies left in target/aars
# (its classes into target/classes), then Debian's aapt makes the R classes of the app and of each
# aar, and target/resources.ap_, the resources package that Robolectric loads.
set -eu
cd "$(dirname "$0")/target"
rm -rf aar r && mkdir -p aar r classes
res=(-S ../src/main/res) packages=()
for f in aars/*.aar; do
    d=aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d classes
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    [ -d "$d/res" ] || continue
    # aapt v1 takes ids only as <item type="id">, and API 29's framework has no android:lStar.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -e 's/<id name=/<item type="id" name=/' \
        -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' {} +
    res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J r -F resources.ap_
javac -nowarn -d classes $(find r -name R.java)

#!/bin/sh
# Stand-in for the tablet, run as root: the app's data folder, and the tablet's chmod, sh, su and
# reboot that host and slave call. su runs its argument (the caller is root already); reboot only
# says that the tablet restarts.
set -e
mkdir -p /data/data/com.evtevia.vegausbmode /system/bin /system/xbin
ln -sf /bin/chmod /system/bin/chmod
ln -sf /bin/sh /system/bin/sh
printf '#!/bin/sh\nexec "$@"\n' > /system/xbin/su
printf '#!/bin/sh\necho "reboot: the tablet restarts now"\n' > /system/bin/reboot
chmod 755 /system/xbin/su /system/bin/reboot

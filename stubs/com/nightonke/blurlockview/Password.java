// Stand-in for the nightonke BlurLockView library (not served by any registry): the kind of password the lock view takes.
package com.nightonke.blurlockview;

public enum Password {
    NUMBER
}

package com.evrafen.lockerlogin;

// The lock service's remote interface: LockerLogin tells it whether WhatsApp must still be locked.
interface IRemote {
    void writeSharePrefrence(boolean value);
}

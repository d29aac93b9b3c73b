// Stand-in for Realm's runtime: the list type of model fields. An unmanaged RealmList is a plain
// list; the elements of a stored object's list are stored objects.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
        super();
    }

    public E first() {
        if (isEmpty()) throw new IndexOutOfBoundsException("The list is empty.");
        return get(0);
    }
}

// Stand-in for the Huawei HMF task (com.huawei.hmf.tasks, part of HMS Core, served only by Huawei's
// own repository): the result of a background job, handed to its listeners on the main thread.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}

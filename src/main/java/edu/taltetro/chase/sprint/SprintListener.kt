package edu.taltetro.chase.sprint

/************************
 * Sprint Callbacks
 ***********************/

interface SprintListener {
    /**
     * Called when a request succeeds.
     */
    fun sprintSuccess(response: Response.Success)

    /**
     * Called when a request fails with a connection error.
     */
    fun sprintConnectionError(response: Response.ConnectionError)

    /**
     * Called when a request fails.
     */
    fun sprintFailure(response: Response.Failure)

    /**
     * Called when a request is canceled.
     */
    fun sprintRequestCanceled(request: Request) {}

    /**
     * Called when a request is queued.
     */
    fun sprintRequestQueued(request: Request) {}
}

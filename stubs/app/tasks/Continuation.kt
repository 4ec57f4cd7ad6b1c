// Stand-in for Play services' Task and Continuation under the names app.multi.DelegatingHelper's callable kind
// implements: a continuation gets the finished task and gives the next result.
package app.tasks

interface Task

interface Continuation {
    @Throws(Exception::class)
    fun runCallable(task: Task): Any?
}

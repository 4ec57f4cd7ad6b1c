// Stand-in for a library listener role app.holder.MultiRoleHolder declares beside its upload progress role;
// it has no callbacks of its own.
package app.upload

interface UploadObserver

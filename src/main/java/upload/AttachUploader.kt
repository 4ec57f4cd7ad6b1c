package upload

/** The upload-info request's name for the picker whose model it uploads. */
typealias AttachUploader = app.attach.AttachPicker

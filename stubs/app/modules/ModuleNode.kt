// Stand-in for kotlin-reflect's ModuleDescriptor as app.multi.DelegatingHelper's visitor kind takes it.
package app.modules

interface ModuleNode
